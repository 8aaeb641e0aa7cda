# Sourced: starts the backend stand-in (stubs/backend) unless one answers already; stops it on exit.
if ! curl -s -m 3 -o /dev/null http://127.0.0.1/; then
  bash stubs/backend/start.sh > /tmp/bingo-backend.log 2>&1 &
  backend_pid=$!
  trap 'kill $backend_pid 2>/dev/null || true' EXIT
  for _ in $(seq 60); do
    curl -s -m 1 -o /dev/null http://127.0.0.1/ && break
    sleep 1
  done
fi
